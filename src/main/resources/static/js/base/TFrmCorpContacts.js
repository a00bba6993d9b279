// The company address book's list (TFrmCorpContacts): its group chooser, for the search and for
// moving the ticked contacts (moveForm), and the ticks of its phone cards.
var Application = window.Application || {};

// On a phone, a tap on a card (not on its link or its box) ticks or unticks its box.
function blockCheck() {
    $('.chunkItem').on('click', function (e) {
        if ($(e.target).is('a, input'))
            return;
        var box = $(this).find('input[type=checkbox]');
        box.prop('checked', !box.prop('checked'));
    });
}

// Starts the page: the groups that the page gave (Application.groupJson) and its search field.
function page_main(field) {
    Application.groups = JSON.parse(Application.groupJson || '[]');
    Application.groupField = field;
}

// Shows the groups to choose from; the choice goes to callback (setGroup unless named) with the
// target: the search field's id, or 'moveContacts'.
function selectGroup(target, callback) {
    var groups = Application.groups.slice();
    if (target != 'moveContacts')
        groups.unshift({name: '全部', group: 0});
    $('.groupDialog').remove();
    var box = $('<div class="groupDialog"><div>请选择组别</div><ul></ul><a href="javascript:void(0)">取消</a></div>')
        .css({position: 'fixed', top: '20%', left: '30%', background: '#fff', border: '1px solid #888', padding: '8px 16px'});
    $.each(groups, function (i, item) {
        $('<li><a href="javascript:void(0)"></a></li>').appendTo(box.find('ul')).find('a').text(item.name)
            .attr('data-group', item.group).click(function () {
                box.remove();
                window[callback || 'setGroup'](target, item.group);
            });
    });
    box.children('a').click(function () {
        box.remove();
    });
    box.appendTo('body');
}

// Takes the chosen group: moves the ticked contacts to it, or searches by it.
function setGroup(target, group) {
    if (target == 'moveContacts') {
        if ($('#moveForm').length == 0) {
            location.href = 'TFrmCorpContacts.moveContacts';
            return;
        }
        $('#moveGroup').val(group);
        $('#moveForm').submit();
        return;
    }
    $('#' + (target || Application.groupField)).val(group).closest('form').find('button[name=submit]').click();
}
